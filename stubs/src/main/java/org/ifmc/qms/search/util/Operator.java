// Stand-in for the host framework's search operators.
package org.ifmc.qms.search.util;

public enum Operator {
	EQ
}
