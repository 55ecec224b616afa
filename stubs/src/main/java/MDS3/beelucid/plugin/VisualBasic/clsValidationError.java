// Stand-in for the outside validation library's finding: the edit id, the item and its value, the
// severity (FATAL, ERROR or WARNING) and the text.
package MDS3.beelucid.plugin.VisualBasic;

public class clsValidationError {
	public String id;
	public String itemID;
	public String itemvalue;
	public String Type;
	public String Text;

	public clsValidationError(String id, String itemID, String itemvalue, String type, String text) {
		this.id = id;
		this.itemID = itemID;
		this.itemvalue = itemvalue;
		this.Type = type;
		this.Text = text;
	}
}
