/*
 * Serializable base for the domain classes, holding a versao number that defaults to 0. The JSON
 * constructor throws if the versao key is absent and keeps 0 when its value is JSON null.
 */
package br.com.calnotia.model.domain;

import java.io.Serializable;

import org.json.JSONObject;

public abstract class BaseDomain implements Serializable{
	
	private int versao = 0;
	
	public BaseDomain(){
		
	}
	
	public BaseDomain(JSONObject object) throws Exception{
		
		if(object.getString("versao")!=null && !"null".equals(object.getString("versao"))){
			this.setVersao(object.getInt("versao"));
		}
	
	}

	public int getVersao() {
		return versao;
	}

	public void setVersao(int versao) {
		this.versao = versao;
	}

}
