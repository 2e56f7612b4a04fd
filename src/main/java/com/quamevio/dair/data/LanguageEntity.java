/*
 * One language option: a display name, a key, and isShow, which LanguageAdapter reads to show the
 * check icon.
 */
package com.quamevio.dair.data;

public class LanguageEntity {
	public String languageName;
	public String languageKey;
	public boolean isShow = false;
	public LanguageEntity(String languageName,String languageKey,boolean isShow){
		this.languageName = languageName;
		this.languageKey = languageKey;
		this.isShow = isShow;
	}
}
