// Stand-in for the host's data-layer plug-in: one Hibernate session factory over an embedded H2
// database in the data folder (setting jhaven.data), schema kept by Hibernate, sessions bound to
// the thread. The fixed branches N and P are stored on first use.
package com.eldano.jhaven.dao;

import java.io.File;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

import com.eldano.jhaven.dao.dt.*;
import com.eldano.jhaven.dao.util.BranchMap;

public class Activator {
	private static final Activator DEFAULT = new Activator();
	private static final Class<?>[] ENTITIES = { Provider.class, Branch.class, Patient.class, Topic.class, TopicLT.class, TopicExport.class, Answer.class,
			AnswerLT.class, AssessmentHistory.class, AssessmentHistoryLT.class, AssessmentDetermination.class, AssessmentDeterminationLT.class,
			ExportRecord.class, PreviousExport.class, AuditTable.class, TopicHistory.class };
	private SessionFactory sessionFactory;

	public static Activator getDefault() {
		return DEFAULT;
	}

	public synchronized SessionFactory getSessionFactory() {
		if (sessionFactory == null) {
			File data = new File(System.getProperty("jhaven.data", System.getProperty("user.home") + "/.jhaven"));
			Configuration cfg = new Configuration().setProperty("hibernate.connection.driver_class", "org.h2.Driver")
					.setProperty("hibernate.connection.url", "jdbc:h2:" + new File(data, "jhaven").getAbsolutePath())
					.setProperty("hibernate.dialect", "org.hibernate.dialect.H2Dialect").setProperty("hibernate.hbm2ddl.auto", "update")
					.setProperty("hibernate.current_session_context_class", "thread");
			for (Class<?> entity : ENTITIES)
				cfg.addAnnotatedClass(entity);
			Thread thread = Thread.currentThread();
			ClassLoader loader = thread.getContextClassLoader();
			thread.setContextClassLoader(Activator.class.getClassLoader());
			try {
				sessionFactory = cfg.buildSessionFactory();
			} finally {
				thread.setContextClassLoader(loader);
			}
			try (Session s = sessionFactory.openSession()) {
				s.beginTransaction();
				for (Branch fixed : new Branch[] { BranchMap.getN(), BranchMap.getP() })
					if (s.get(Branch.class, fixed.getId()) == null)
						s.createNativeQuery("insert into Branch (id, branchId) values (:id, :id)").setParameter("id", fixed.getId()).executeUpdate();
				s.getTransaction().commit();
			}
		}
		return sessionFactory;
	}
}
