package net.obmevia.utility;

import java.io.File;
import java.util.Comparator;

class DirAlphaComparator implements Comparator<File> {
	public int compare(File filea, File fileb) {
		if(filea.isDirectory() && !fileb.isDirectory()) {
			//directories go first
			return -1;
		} else if(!filea.isDirectory() && fileb.isDirectory()) {
			return 1;
		} else {
			//alphabetical sorting of items of same type
			return filea.getName().compareToIgnoreCase(fileb.getName());
		}
	}
}
