/*
 * Plain holder for an integer type, a file name and a list of resource-type strings.
 */
package com.dorrolin.fantasy.update;

import java.util.Vector;

public class ChipsetUnit {
	
	public int type;
	public String filename;
	public Vector<String> restypearray;
	public ChipsetUnit(){
		type = 0;
		filename = "";
		restypearray = new Vector<String>();
	}
}
