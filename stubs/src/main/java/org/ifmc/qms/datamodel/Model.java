// Stand-in for the host framework's data model: categories of questions, read from a model file.
// A model file holds one record a line, fields split by '|' ('#' starts a comment):
//   T|name|version       the topic's name and version (topic files only)
//   I|file               the lines of another file, relative to this one
//   C|name               a new category
//   Q|name|exportName|displayType|lookup   a question of the last category
//   A|name|description|exportName          an answer of the last question
//   S|name|exportName|displayType|lookup   a question nested in the last answer
package org.ifmc.qms.datamodel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

public class Model {
	private final EList<Category> category = new BasicEList<Category>();
	private Question question;
	private Answer answer;

	public EList<Category> getCategory() {
		return category;
	}

	/** Reads the model file's lines into this model; includes resolve against base. */
	public void read(InputStream in, URL base) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		for (String line; (line = reader.readLine()) != null;) {
			if (line.isBlank() || line.startsWith("#"))
				continue;
			String[] f = (line + "|||||").split("\\|", -1);
			switch (f[0]) {
			case "I":
				URL include = new URL(base, f[1]);
				try (InputStream s = include.openStream()) {
					read(s, include);
				}
				break;
			case "T":
				setHeader(f[1], f[2]);
				break;
			case "C":
				category.add(new Category());
				break;
			case "Q":
				category.get(category.size() - 1).getQuestion().add(question = question(f));
				break;
			case "A":
				question.getAnswer().add(answer = new Answer(f[1], f[2], f[3]));
				break;
			case "S":
				answer.getQuestion().add(question(f));
				break;
			default:
				throw new IOException("Bad model line: " + line);
			}
		}
	}

	private static Question question(String[] f) {
		return new Question(f[1], f[2], new Display(Integer.parseInt(f[3])), f[4].isEmpty() ? null : f[4]);
	}

	protected void setHeader(String name, String version) {
	}
}
