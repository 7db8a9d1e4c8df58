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
			if(offset < Float.valueOf(currentLine.get("offset"))) {
				return null;
			}
			if(offset >= t) {
				if(i < count - 1) {
					t = Float.valueOf(this.lyricLines.get(i + 1).get("offset"));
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

		String metaTagRegex = "^\\[(\\w+):(.*?)\\]$"; // meta tag line such as [key:value]
		String timingTagRegex = "\\[(\\d+),(\\d+)\\](?:([M|F|D]):)?"; // timing tag [offset,duration] with optional voice
		if (line == null) {
			return;
		}
		line = line.trim();
		if (line.length() <= 0) {
			return;
		}

		Pattern metaTagPattern = Pattern.compile(metaTagRegex);
		Pattern timingTagPattern = Pattern.compile(timingTagRegex);

		Matcher metaTagMatcher = metaTagPattern.matcher(line);
		if (metaTagMatcher.find()) {
			this.metaTags.put(metaTagMatcher.group(1).toLowerCase(), metaTagMatcher.group(2));
			return;
		}
		Matcher timingTagMatcher = timingTagPattern.matcher(line);
		int lastMatchIndex = 0;
		ArrayList<HashMap<String, String>> offsetTimes = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> offsetTime;

		while (timingTagMatcher.find()) {

			offsetTime = new HashMap<String, String>();
			offsetTime.put("offset", timingTagMatcher.group(1));
			offsetTime.put("duration", timingTagMatcher.group(2));
			String voice = timingTagMatcher.group(3);
			offsetTime.put("voice", voice);

			offsetTimes.add(offsetTime);
			lastMatchIndex = timingTagMatcher.end();
		}
		if (offsetTimes.size() > 0) {
			String sentence = line.substring(lastMatchIndex);

			for (HashMap<String,String> timing : offsetTimes) {

				timing.put("sentence", sentence);
				this.lyricLines.add(timing);
			}
		}
	}

}
