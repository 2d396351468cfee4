package com.elrarix.yufei.bean.bean;

public class Result {
	public int ret; 
	public String msg;
	public int getRet() {
		return ret;
	}
	public void setRet(int ret) {
		this.ret = ret;
	}
	
}
