/*
 * Lists SQL column types; getTypeName returns the keyword text, which is spelled the same as the
 * constant.
 */
package com.velronor.d8tv.mobile.db;

public enum ColunmType {
	INTEGER("INTEGER"),BIGINT("BIGINT"),TEXT("TEXT"),FLOAT("FLOAT"),DOUBLE("DOUBLE"),BLOB("BLOB");
	private String typeName;
	private ColunmType(String typeName){
		this.typeName = typeName;
	}
	public String getTypeName() {
		return typeName;
	}
	
}
