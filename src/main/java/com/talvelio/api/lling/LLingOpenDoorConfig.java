/*
 * Carries one open or scan request: the mode number, the key strings that are parsed into devices,
 * and optional account strings. The open, scan and QR code all read it. The three-argument
 * constructor accepts only modes 1, 2 and 8 to 12, with at least one key, and throws
 * LLingException for anything else. The two-argument constructor and the setters store values
 * unchecked.
 */
package com.talvelio.api.lling;

import com.talvelio.api.lling.exception.LLingException;

import java.io.Serializable;

public class LLingOpenDoorConfig implements Serializable{
	private static final long serialVersionUID = 1L;
	private int type=0;//开门方式
	private String[]openKeys;//钥匙列表
	private String[]accounts;//员工列表

	
	public LLingOpenDoorConfig(int type,String[]openKeys,String[]accounts){
		// Zero and negative modes are rejected before the switch, so only positive values not
		// listed below, such as 3, reach the default branch.
		if(type<1){
			throw new LLingException("  ");
		}
		switch (type){
		case 1:
			break;
		case 2:
			break;
		case 8:
			break;
		case 9:
			break;
		case 10:
			break;
		case 11:
			break;
		case 12:
			break;
		default:
			throw new LLingException("param open type error!!!");
		}
		if(openKeys==null||openKeys.length<1){
			throw new LLingException("param openKeys error!!!");
		}
		this.type=type;
		this.openKeys=openKeys;
		this.accounts=accounts;
	}
	/**
	 * 不带账号信息的开门配置，不做参数校验
	 * @param type 开门类型 1:BLE，2:WIFI，8、9:自动选择
	 * @param openKeys 密钥列表
	 */
	public LLingOpenDoorConfig(int type,String[]openKeys){
		this.type=type;
		this.openKeys=openKeys;
		this.accounts=null;
	}
	public String[] getAccounts() {
		return accounts;
	}
	public String[] getOpenKeys() {
		return openKeys;
	}
	public int getType() {
		return type;
	}
	public void setAccounts(String[] accounts) {
		this.accounts = accounts;
	}
	public void setOpenKeys(String[] openKeys) {
		this.openKeys = openKeys;
	}
	public void setType(int type) {
		this.type = type;
	}
	
	
}
