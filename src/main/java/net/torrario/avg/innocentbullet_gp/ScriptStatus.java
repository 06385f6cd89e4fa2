/*
 * Holds two script names and a counter, and converts them to and from a comma-separated save
 * string.
 */
package net.torrario.avg.innocentbullet_gp;

import java.io.Serializable;

class ScriptStatus implements Serializable {
	private static final long serialVersionUID = 1L;
	String name;
	String name2;
	int counter;
	public void setName(String name){
		try{
			// Keeps the text between the last slash and the last dot, so scripts/op.txt becomes
			// op; with no dot, substring throws and the whole input is kept.
			this.name = name.substring(name.lastIndexOf('/') + 1,
				name.lastIndexOf('.'));
		}catch(StringIndexOutOfBoundsException e){
			this.name = name;
		}
	}
	public String getName(){
		return name;
	}
	public void setName2(String name){
		try{
			name2 = name.substring(name.lastIndexOf('/') + 1,
				name.lastIndexOf('.'));
		}catch(StringIndexOutOfBoundsException e){
			name2 = name;
		}
	}
	public String getName2(){
		return name2;
	}
	public void setCounter(int counter){
		this.counter = counter;
	}
	public int getCounter(){
		return counter;
	}
	public void setSaveString(String str){
		String[] param = str.split(",");
		// Strings that do not split into exactly three parts are ignored; the text null restores a
		// null name.
		if(param.length == 3){
			name = param[0].equals("null") ? null : param[0];
			name2 = param[1].equals("null") ? null : param[1];
			counter = Integer.parseInt(param[2]);
		}
	}
	public String getSaveString(){
		return name + "," + name2 + "," + counter;
	}
}
