/*
 * Loads a timed lyric file into a sorted list of LyricLine entries. getLrcRows reads the whole
 * file into one string, and parseLrc splits it again into lines, lets LyricLine.parseLrcLine turn
 * each line into zero or more entries, sorts them and gives each entry a duration. A read failure,
 * a parse exception or fewer than two entries yields null instead of a list.
 */
package com.alvetro.niuwa.module.audio;

import android.text.TextUtils;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.common.util.IoUtils;
import com.alvetro.niuwa.common.widget.lyric.LyricLine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DefaultLrcParser {

	private static final String TAG = DefaultLrcParser.class.getSimpleName();

	private static final DefaultLrcParser instance = new DefaultLrcParser();

	private DefaultLrcParser(){
	}
	
	public final static DefaultLrcParser getInstance(){
		return instance;
	}
	/**
	 * Reads with the platform default charset. A missing file raises FileNotFoundException, which
	 * is caught as an IOException and gives null. An empty file leaves the buffer empty, so
	 * parsing is skipped and null is returned.
	 */
	public List<LyricLine> getLrcRows(String name) {
		List<LyricLine> lrcRows = null;
		FileInputStream fin = null;
		BufferedReader reader = null;
		try {
			fin = new FileInputStream(new File(name));
			reader = new BufferedReader(new InputStreamReader(fin));
			StringBuffer stringBuffer = new StringBuffer();
			String line = "";
			while ((line = reader.readLine()) != null) {
				stringBuffer.append(line + "\n");
			}
			if (!TextUtils.isEmpty(stringBuffer.toString())) {
				lrcRows = parseLrc(stringBuffer.toString());
			}
		} catch (IOException e) {
			e.printStackTrace();
			JlglLog.logErrorWithThrowable(TAG, "Error caught.", e);
		} finally {
			IoUtils.closeQuietly(reader);
			IoUtils.closeQuietly(fin);
		}
		return lrcRows;
	}

	private List<LyricLine> parseLrc(String input) {
		BufferedReader   br   = new BufferedReader(new StringReader(input));
		List<LyricLine> list = new ArrayList<>();
		try {
			String line = "";
			while ((line = br.readLine()) != null) {
				// One source line can yield several entries, so all results are merged before
				// sorting.
				List<LyricLine> templist = LyricLine.parseLrcLine(line);
				if (templist != null && templist.size() > 0) {
					list.addAll(templist);
				}
			}
			// The order comes from LyricLine's own comparison, and the durations below depend on
			// ascending start times.
			Collections.sort(list);
			if (list.size() == 0 || list.size() <= 1) {
				return null;
			}
			// Each duration is the gap to the next start: starts 0, 3000 and 7500 give 3000 and
			// 4500, and the last entry gets the fixed 5000.
			for (int i = 0; i < list.size() - 1; i++) {
				list.get(i).setDuration(list.get(i + 1).getStartTime() - list.get(i).getStartTime());
			}
			list.get(list.size() - 1).setDuration(5000);
		} catch (Exception e) {
			JlglLog.logErrorWithThrowable(TAG, "Error", e);
			return null;
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}
}
