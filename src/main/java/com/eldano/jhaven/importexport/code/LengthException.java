package com.eldano.jhaven.importexport.code;

public class LengthException extends Exception
{
	private static final long serialVersionUID = 1L;
	String retStr;
	public LengthException(String valueDataInput)
	{
		super(valueDataInput);
		this.retStr = valueDataInput;
	}
	/**
	 * This returns the error message when the length of a value exceeds
	 * its allowed length.
	 * 
	 * @return String
	 */
	public String getError()
	{
		// retStr must look like "tag#allowedLength#value". For example, "X#5#abcdefg" reports
		// length 7.
		String msgResult[]= retStr.split("#");
		String tagName = msgResult[0];
		String alwdLen = msgResult[1];
		String valueresult = msgResult[2];
		String resultMsg="Value for " + tagName + " exceeds allowable space.  (Allowable length is " + alwdLen + ", value's length is " + Integer.toString(valueresult.length()) + ": '" + valueresult + "')";
		return resultMsg; 
	}
}
