/*
 * Holds one search condition, made of a field, a value and an Occur that combines it with others,
 * and renders it as a criteria XML fragment.
 */
package net.obmevia.aws.api.entity;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class Criteria {

	private String _value;
	
	private String _field;
	
	private Occur _occur;
	
	public String getField() {
		
		return _field;
	}

	public void setField(String value) {
		
		_field = value;
	}
	 
	public String getValue() {
		
		return _value;
	}
	
	public void setValue(String value) {
		
		_value = value;
	}

	public Occur getOccur() {
		
		return _occur;
	}

	public void setOccur(Occur value) {
		
		_occur = value;
	}


	/**
	 * No startDocument call comes before the root, so the output has no XML declaration and can
	 * sit inside a larger document. _occur must be set first, because getString is called on it
	 * without a check.
	 */
	public String toXml(){   
        
		XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        
        try{
	        xmlSerializer.setOutput(writer);
	        xmlSerializer.startTag("", "criteria");
	        
	        xmlSerializer.startTag("", "field");
	        xmlSerializer.text(_field);
	        xmlSerializer.endTag("", "field");
	        
	        xmlSerializer.startTag("", "value");
	        xmlSerializer.text(_value);
	        xmlSerializer.endTag("", "value");
	        
	        xmlSerializer.startTag("", "occur");
	        xmlSerializer.text(_occur.getString());
	        xmlSerializer.endTag("", "occur");
	        
	        xmlSerializer.endTag("", "criteria");
	        xmlSerializer.endDocument();
	        
	        return writer.toString();
        }	
        
        catch(Exception e){
        	
        	throw new RuntimeException(e);
        } 
	}
	
	/**
	 * Each constant carries a numeric key: Or 0, And 1, Not 2. getString returns that key as text,
	 * so And is written as "1".
	 */
	public enum Occur {
		
		Or(0),
		
		And(1),
		
		Not(2);
		
		private final int key_id;
		
		Occur(int key_id){
			
			this.key_id = key_id;
		}
		
		/**
		 * Maps a key back to its constant; any id outside 0 to 2, such as 7 or -1, falls back to
		 * Or.
		 */
		public static Occur getOccur(int id){
			
			switch(id){
			
			case 0:
				
				return Or;
			
			case 1:
				
				return And;
			
			case 2:
				
				return Not;
			}
			
			return Or;
		}
		
		public int getInt(){
			
			return key_id;
		}
		
		public String getString(){
			
			return String.valueOf(key_id);
		}
	}
	
}
