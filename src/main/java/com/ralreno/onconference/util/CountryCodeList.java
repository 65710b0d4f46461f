/*
 * Builds country-code lookups from a pipe-separated raw resource. It fills a list with one entry
 * per country name, a set of phone codes, and a map from each MCC to its CountryCode. load must
 * run before the lookups return anything. It clears earlier data and publishes this object as
 * INSTANCE only after the whole file is read.
 */
package com.ralreno.onconference.util;

import android.content.Context;

import com.ralreno.chewutong.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

/* 国家码列表 */
public class CountryCodeList {
	
	public static CountryCodeList INSTANCE = null;
	
	// 国家码列表(用于排序)
	private ArrayList<CountryCode> m_ccList;
	
	// 国家码集合(用于快速判断是否存在某个国家码)
	private HashSet<String> m_ccSet = new HashSet<String>();
	
	// MCC-CountryCode的Map(国家码在这里的顺序是任意的)
	private HashMap<String, CountryCode> m_mccMap = new HashMap<String, CountryCode>();
	
	public CountryCodeList(){
		m_ccList = new ArrayList<CountryCode>();
	}
	
	/**
	 * Sets the rule through a static CountryCode method, then sorts the stored list in place and
	 * returns that same list object.
	 */
	public ArrayList<CountryCode> getCountryCodeList(int sortRule){
		CountryCode.setSortRule(sortRule);
		Collections.sort(m_ccList);
		return m_ccList;
	}
	
	public boolean isCountryCode(String countryCode){
		return m_ccSet.contains(countryCode);
	}
	
	public void load(Context context) throws IOException{
		HashSet<String> doneNameSet = new HashSet<String>();
		m_ccList.clear();
		m_ccSet.clear();
		m_mccMap.clear();
		
		InputStream inputStream = context.getResources().openRawResource(R.anim.loading);
		InputStreamReader sr = new InputStreamReader(inputStream);
		BufferedReader br = new BufferedReader(sr);
		
		String line;
		while(true){
			line = br.readLine();
			if(line == null){
				break;
			}
			if(line.startsWith("#")){
				continue;
			}
			// 每行5个字段，以"|"分隔，第2个字段为单个MCC或"起-止"范围
			String[] fields = line.split("\\|");
			// split drops trailing empty strings, so a line whose last field is empty yields fewer
			// than five fields and is skipped.
			if(fields == null || fields.length != 5){
				continue;
			}
			String phoneCode = fields[0];
			String ISO2 = fields[2];
			String ISO3 = fields[3];
			String countryName = fields[4];
			
			String[] mccStrs = fields[1].split("-");
			if(mccStrs.length == 1){
				String mcc = fields[1];
				CountryCode cc = new CountryCode(phoneCode, mcc, ISO2, ISO3, countryName);
				// A later line with the same MCC overwrites this map entry, while the list keeps
				// only the first line per country name.
				m_mccMap.put(fields[1], cc);
				m_ccSet.add(phoneCode);
				if(!doneNameSet.contains(countryName)){
					m_ccList.add(cc);
					doneNameSet.add(countryName);
				}
			}else if(mccStrs.length == 2){
				// A range such as 310-312 maps 310, 311 and 312 to one CountryCode whose mcc stays
				// "310-312"; a non-numeric bound throws NumberFormatException out of load before
				// INSTANCE is set.
				int mccBegin = Integer.parseInt(mccStrs[0]);
				int mccEnd = Integer.parseInt(mccStrs[1]);
				String mcc = fields[1];
				CountryCode cc = new CountryCode(phoneCode, mcc, ISO2, ISO3, countryName);
				int mccValue = mccBegin;
				while(mccValue <= mccEnd){
					m_mccMap.put(String.valueOf(mccValue), cc);
					m_ccSet.add(phoneCode);
					if(!doneNameSet.contains(countryName)){
						m_ccList.add(cc);
						doneNameSet.add(countryName);
					}
					mccValue++;
				}
			}
		}
		
		br.close();
		inputStream.close();
		INSTANCE = this;
	}
	
	public CountryCode mccToCountryCode(String mcc){
		return m_mccMap.get(mcc);
	}
	
}
