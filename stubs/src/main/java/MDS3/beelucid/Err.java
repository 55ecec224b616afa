// Stand-in for the outside validation library's error object: the text of the last error.
package MDS3.beelucid;

public class Err {
	public static String Description = "";
}
