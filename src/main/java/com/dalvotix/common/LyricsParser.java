package com.dalvotix.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LyricsParser {

	private HashMap<String, String> metaTags = new HashMap<String,String>();
	private ArrayList<HashMap<String, String>> lyricLines = new ArrayList<HashMap<String,String>>();

	// offset base time scale value
	private float offsetScale;
	public LyricsParser(String lyrics, float offsetScale) {

		this.offsetScale = offsetScale;
		for (String line: lyrics.split("\n")) {
			parseLine(line);
		}
		if (this.lyricLines.size() > 0) {
			Collections.sort(this.lyricLines, new Comparator() {
				@Override
				public int compare(Object o1, Object o2) {
					return compareOffsets((HashMap<String,String>)o1, (HashMap<String,String>)o2);
				}

				public int compareOffsets(HashMap<String, String> l1, HashMap<String, String> l2) {
					float t1 = Float.valueOf(l1.get("offset"));
					float t2 = Float.valueOf(l2.get("offset"));
					if(t1 < t2) {
						return -1;
					}
					else if(t1 > t2) {
						return 1;
					}
					else {
						return 0;
					}
				}
			});
		}
	}

	public String getSentence(float offset) {
		int count = this.lyricLines.size();
		if(count <= 0) {
			return null;
		}
		HashMap<String, String> currentLine;
		float t;
		float duration = 0;
		for(int i = 0; i < count; i ++) {
			currentLine = this.lyricLines.get(i);
			t = Float.valueOf(currentLine.get("offset"));
			duration = Float.valueOf(currentLine.get("duration"));
			if(offset < ((float)Float.valueOf(currentLine.get("offset")))) {
				return null;
			}
			if(offset >= t) {
				if(i < count - 1) {
					t = (float)Float.valueOf(this.lyricLines.get(i + 1).get("offset"));
				}
				else {
					t = t + duration;
				}
				if(offset < t) {
					return currentLine.get("sentence");
				}
			}
		}
		return null;
	}

	private void parseLine(String line) {

		String patSpa = "^\\[(\\w+):(.*?)\\]$"; // meta tag line such as [key:value]
		String patTim = "\\[(\\d+),(\\d+)\\](?:([M|F|D]):)?"; // timing tag [offset,duration] with optional voice
		if (line == null) {
			return;
		}
		line = line.trim();
		if (line.length() <= 0) {
			return;
		}

		Pattern rSpa = Pattern.compile(patSpa);
		Pattern rTim = Pattern.compile(patTim);

		Matcher mSpa = rSpa.matcher(line);
		if (mSpa.find()) {
			this.metaTags.put(mSpa.group(1).toLowerCase(), mSpa.group(2));
			return;
		}
		Matcher mTim = rTim.matcher(line);
		int lastMatchIndex = 0;
		ArrayList<HashMap<String, String>> offsetTimes = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> offsetTime;

		while (mTim.find()) {

			offsetTime = new HashMap<String, String>();
			offsetTime.put("offset", mTim.group(1));
			offsetTime.put("duration", mTim.group(2));
			String voice = mTim.group(3);
			offsetTime.put("voice", voice);

			offsetTimes.add(offsetTime);
			lastMatchIndex = mTim.end();
		}
		if (offsetTimes.size() > 0) {
			String sentence = line.substring(lastMatchIndex);

			for (HashMap<String,String> t : offsetTimes) {

				t.put("sentence", sentence);
				this.lyricLines.add(t);
			}
		}
	}

}
