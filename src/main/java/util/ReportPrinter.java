/*
 * Turns a flat list of script timing diffs into a per-root performance report, written both as
 * plain text and as JSON. generateRootScriptsMap first groups the diffs by root script name,
 * keeping the order in which each root is first seen; printReport then walks each group, splits it
 * into added, removed and existing scripts, attributes the root's total time change to them and
 * lists the scripts that account for most of it. The text goes to standard output and result.txt,
 * and the JSON object, with one entry per root under "rootElements", goes to result_formated.json
 * in the working directory.
 */
package util;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObjectBuilder;

import org.apache.commons.lang.StringUtils;

import scripts.CalledScriptDiff;

public class ReportPrinter {

	/**
	 * Builds the text in str and the JSON in rootEleAry side by side, one root per loop pass, and
	 * writes them only after every root is done; an empty diff list yields no text and a JSON
	 * object with an empty "rootElements" array.
	 */
	public static void printReport(ArrayList<CalledScriptDiff> diffs) {
		LinkedHashMap<String, ArrayList<CalledScriptDiff>> rootScriptsMap = generateRootScriptsMap(diffs);
		Iterator<Map.Entry<String, ArrayList<CalledScriptDiff>>> rootIt = rootScriptsMap.entrySet().iterator();
		StringBuffer str = new StringBuffer();
		JsonObjectBuilder jsonObj = Json.createObjectBuilder();

		JsonArrayBuilder rootEleAry = Json.createArrayBuilder();
		while (rootIt.hasNext()) {
			JsonObjectBuilder rootEleObj = Json.createObjectBuilder();
			Map.Entry<String, ArrayList<CalledScriptDiff>> currentEntry = rootIt.next();
			String currentRootName = currentEntry.getKey();
			ArrayList<CalledScriptDiff> currentDiffList = currentEntry.getValue();
			str.append("############################## ROOT ELEMENT: " + currentRootName
					+ " ############################## \n");
			rootEleObj.add("name", currentRootName);

			// current root total time
			CalledScriptDiff rootDiff = currentDiffList.get(0);
			// The first diff in the group, which is the first diff for this root in input order,
			// supplies the root's totals; every group holds at least one entry, so get(0) cannot
			// fail. A negative total diff means less time now and counts as an improvement, while
			// zero is reported as a degradation of 0 milliseconds.
			long diffTotalExecTime = Math.abs(rootDiff.getTotalExecTimeDiff());
			boolean hasImproved = rootDiff.getTotalExecTimeDiff() < 0;
			str.append("# " + diffTotalExecTime + " milliseconds"
					+ (hasImproved ? " improvement" : " degradation") + " compared to before.\n");
			// Negated so that a positive timeDiff in the JSON means time saved, e.g. a total diff
			// of -250 is stored as 250.
			rootEleObj.add("timeDiff", -1 * rootDiff.getTotalExecTimeDiff());

			// separate added, removed and remaining scripts
			ArrayList<CalledScriptDiff> addedList = new ArrayList<CalledScriptDiff>();
			ArrayList<CalledScriptDiff> removedList = new ArrayList<CalledScriptDiff>();
			ArrayList<CalledScriptDiff> existingList = new ArrayList<CalledScriptDiff>();
			ArrayList<CalledScriptDiff> fasterList = new ArrayList<CalledScriptDiff>();
			ArrayList<CalledScriptDiff> slowerList = new ArrayList<CalledScriptDiff>();
			// NEW and REMOVED go to their own lists and every other status counts as existing;
			// only EXISTING scripts with a nonzero execTimeDiff are also put in fasterList
			// (negative) or slowerList (positive), so unchanged scripts appear in neither.
			for (CalledScriptDiff diff : currentDiffList) {
				if (diff.getStatus() == CalledScriptDiff.ScriptStatus.NEW) {
					addedList.add(diff);
				} else if (diff.getStatus() == CalledScriptDiff.ScriptStatus.REMOVED) {
					removedList.add(diff);
				} else {
					existingList.add(diff);
				}
				if (diff.getStatus() == CalledScriptDiff.ScriptStatus.EXISTING) {
					if (diff.getExecTimeDiff() < 0) {
						fasterList.add(diff);
					} else if (diff.getExecTimeDiff() > 0) {
						slowerList.add(diff);
					}
				}
			}

			// added
			long newScriptsTotalTime = 0;
			// A section with no scripts is left out of both outputs, so a root without new scripts
			// has no "addedScripts" key; the section total is the sum of each script's
			// totalExecTimeDiff.
			if (addedList.size() > 0) {
				JsonObjectBuilder addedScriptObj = Json.createObjectBuilder();
				JsonArrayBuilder addedScriptAry = Json.createArrayBuilder();
				String report = "";
				for (CalledScriptDiff diff : addedList) {
					newScriptsTotalTime += diff.getTotalExecTimeDiff();
					report += "\t" + diff.toString() + "\n";
					JsonObjectBuilder scriptObj = Json.createObjectBuilder();
					scriptObj.add("name", diff.getScriptName());
					scriptObj.add("execTimeDiff", diff.getExecTimeDiff());
					scriptObj.add("totalExecTimeDiff", diff.getTotalExecTimeDiff());
					scriptObj.add("execCountDiff", diff.getExecCountDiff());
					scriptObj.add("status", diff.getStatus().toString());
					scriptObj.add("fullPath", StringUtils.join(diff.getScriptPath(), ","));
					addedScriptAry.add(scriptObj);
				}
				str.append("# " + addedList.size() + " newly added scripts consuming the total of "
						+ newScriptsTotalTime + " milliseconds: \n" + report);
				addedScriptObj.add("totalTime", newScriptsTotalTime);
				addedScriptObj.add("scripts", addedScriptAry);
				rootEleObj.add("addedScripts", addedScriptObj);
			}

			// removed
			long removedScriptsTotalTime = 0;
			// Same shape as the added section; the reported total is the plain sum of
			// totalExecTimeDiff, carrying whatever sign those diffs have.
			if (removedList.size() > 0) {
				JsonObjectBuilder removedScriptObj = Json.createObjectBuilder();
				JsonArrayBuilder removedScriptAry = Json.createArrayBuilder();
				String report = "";
				for (CalledScriptDiff diff : removedList) {
					removedScriptsTotalTime += diff.getTotalExecTimeDiff();
					report += "\t" + diff.toString() + "\n";
					JsonObjectBuilder scriptObj = Json.createObjectBuilder();
					scriptObj.add("name", diff.getScriptName());
					scriptObj.add("execTimeDiff", diff.getExecTimeDiff());
					scriptObj.add("totalExecTimeDiff", diff.getTotalExecTimeDiff());
					scriptObj.add("execCountDiff", diff.getExecCountDiff());
					scriptObj.add("status", diff.getStatus().toString());
					scriptObj.add("fullPath", StringUtils.join(diff.getScriptPath(), ","));
					removedScriptAry.add(scriptObj);
				}
				str.append("# " + removedList.size() + " removed scripts saving the total of "
						+ removedScriptsTotalTime + " milliseconds: \n" + report);
				removedScriptObj.add("totalTime", removedScriptsTotalTime);
				removedScriptObj.add("scripts", removedScriptAry);
				rootEleObj.add("removedScripts", removedScriptObj);
			}

			// remaining time
			long existingScriptsTotalTime = 0;
			// Sums totalExecTimeDiff over every existing script, not only the ones listed below;
			// this sum is what the JSON records as the existingScripts totalTime.
			if (existingList.size() > 0) {
				for (CalledScriptDiff diff : existingList) {
					existingScriptsTotalTime += diff.getTotalExecTimeDiff();
				}
			}
			long remainingDiffTime = diffTotalExecTime;
			String title;
			// Only when added or removed time is positive is their share taken out; otherwise the
			// whole absolute root difference is left for existing scripts.
			if (removedScriptsTotalTime > 0 || newScriptsTotalTime > 0) {
				// Added time counts as slower and removed time as faster, so added minus removed
				// is their net share; the rest, in the root's direction, is left to existing
				// scripts. E.g. a 100 degradation with added 100 and removed 400 leaves 400.
				remainingDiffTime -= (hasImproved ? -1 : 1) * (newScriptsTotalTime - removedScriptsTotalTime);
				title = "# " + (newScriptsTotalTime - removedScriptsTotalTime)
						+ " milliseconds of the total difference is due to added/removed scripts. "
						+ "The remaining " + remainingDiffTime
						+ " milliseconds time difference is covered by:";
			} else {
				title = "# Top scripts covering the " + remainingDiffTime
						+ " milliseconds difference sorted by their net execution time:";
			}
			// list top few faster or slower scripts and the time they save out of
			// remaining time
			long totalTimeByScripts = 0;
			JsonObjectBuilder existingScriptObj = null;
			JsonArrayBuilder existingScriptAry = null;
			// A root whose total time did not change gets no title, no top list and no
			// "existingScripts" key in the JSON.
			if (diffTotalExecTime != 0) {
				str.append(title);
				existingScriptObj = Json.createObjectBuilder();
				existingScriptAry = Json.createArrayBuilder();
				// On improvement the faster scripts are walked, otherwise the slower ones, each
				// sorted with a DiffComparator; the loop stops right after the script that pushes
				// the running sum past the remaining time, so that script is still listed. E.g.
				// remaining 300 with slower diffs 200, 150, 50 in that order: after 200 the sum is
				// 200, after 150 it is 350 > 300, so two scripts are listed.
				if (hasImproved) {
					fasterList.sort(new DiffComparator.ExecTimeAsc());
					for (CalledScriptDiff diff : fasterList) {
						totalTimeByScripts += diff.getExecTimeDiff();
						str.append("\t" + diff.toString());
						JsonObjectBuilder scriptObj = Json.createObjectBuilder();
						scriptObj.add("name", diff.getScriptName());
						scriptObj.add("execTimeDiff", diff.getExecTimeDiff());
						scriptObj.add("totalExecTimeDiff", diff.getTotalExecTimeDiff());
						scriptObj.add("execCountDiff", diff.getExecCountDiff());
						scriptObj.add("status", diff.getStatus().toString());
						scriptObj.add("fullPath", StringUtils.join(diff.getScriptPath(), ","));
						existingScriptAry.add(scriptObj);
						// faster scripts have negative differences
						if (Math.abs(totalTimeByScripts) > remainingDiffTime) {
							break;
						}
					}
				} else {
					slowerList.sort(new DiffComparator.ExecTimeDesc());
					for (CalledScriptDiff diff : slowerList) {
						totalTimeByScripts += diff.getExecTimeDiff();
						str.append("\t" + diff.toString());
						JsonObjectBuilder scriptObj = Json.createObjectBuilder();
						scriptObj.add("name", diff.getScriptName());
						scriptObj.add("execTimeDiff", diff.getExecTimeDiff());
						scriptObj.add("totalExecTimeDiff", diff.getTotalExecTimeDiff());
						scriptObj.add("execCountDiff", diff.getExecCountDiff());
						scriptObj.add("status", diff.getStatus().toString());
						scriptObj.add("fullPath", StringUtils.join(diff.getScriptPath(), ","));
						existingScriptAry.add(scriptObj);
						if (totalTimeByScripts > remainingDiffTime) {
							break;
						}
					}
				}
				existingScriptObj.add("totalTime", existingScriptsTotalTime);
				existingScriptObj.add("scripts", existingScriptAry);
				rootEleObj.add("existingScripts", existingScriptObj);
			}

			// complete list of all the scripts present in the current root element
			// is sorted
			str.append("\n# Here is the list of all scripts under the current root element sorted by their net execution time:");
			// The full list reuses existingList, which holds everything neither NEW nor REMOVED,
			// sorted with ExecTimeDesc; entries whose execTimeDiff is zero are skipped, so
			// "allScripts" can be an empty array.
			existingList.sort(new DiffComparator.ExecTimeDesc());
			JsonObjectBuilder allScriptObj = Json.createObjectBuilder();
			JsonArrayBuilder allScriptAry = Json.createArrayBuilder();
			for (CalledScriptDiff diff : existingList) {
				if (diff.getExecTimeDiff() != 0) {
					str.append("\t" + diff.toString());
					JsonObjectBuilder scriptObj = Json.createObjectBuilder();
					scriptObj.add("name", diff.getScriptName());
					scriptObj.add("execTimeDiff", diff.getExecTimeDiff());
					scriptObj.add("totalExecTimeDiff", diff.getTotalExecTimeDiff());
					scriptObj.add("execCountDiff", diff.getExecCountDiff());
					scriptObj.add("status", diff.getStatus().toString());
					scriptObj.add("fullPath", StringUtils.join(diff.getScriptPath(), ","));
					allScriptAry.add(scriptObj);
				}
			}
			allScriptObj.add("scripts", allScriptAry);
			rootEleObj.add("allScripts", allScriptObj);

			// summary of number of scripts faster or slower
			int totalExistingScripts = existingList.size();
			int totalSlowerScripts = slowerList.size();
			int totalFasterScripts = fasterList.size();
			// The guard keeps a root with no existing scripts from dividing by zero and leaves its
			// percent keys out. Integer division truncates: 1 slower out of 3 gives 33, and the
			// two figures need not add up to 100 because unchanged scripts count in neither.
			if (totalExistingScripts > 0) {
				str.append("\n# " + (totalSlowerScripts * 100 / totalExistingScripts)
						+ "% of scripts are running slower and "
						+ (totalFasterScripts * 100 / totalExistingScripts)
						+ "% of the scripts are running faster now.");
				rootEleObj.add("percentSlower", totalSlowerScripts * 100 / totalExistingScripts);
				rootEleObj.add("percentFaster", totalFasterScripts * 100 / totalExistingScripts);
			}
			str.append("\n\n");
			rootEleAry.add(rootEleObj);
		}

		jsonObj.add("rootElements", rootEleAry);
		String jResult = jsonObj.build().toString();
		System.out.print(str.toString());
		// Both files are opened as UTF-8 in the working directory, replacing earlier content, and
		// try-with-resources closes them. An exception while opening either one, such as an
		// unsupported charset or an unwritable location, is caught and only prints a message; the
		// console copy has already been printed by then.
		try (PrintWriter txt_writer = new PrintWriter("result.txt", "UTF-8");
				PrintWriter json_writer = new PrintWriter("result_formated.json", "UTF-8")) {
			txt_writer.print(str.toString());
			json_writer.print(jResult);
		} catch (Exception ex) {
			System.out.println("can't print to file");
		}

	}

	/**
	 * Each diff is appended to the list for its getRootScriptName, so lists keep input order, and
	 * the LinkedHashMap keeps roots in the order they first appear, which is the order the report
	 * prints them. A null root name is grouped as a key like any other.
	 */
	private static LinkedHashMap<String, ArrayList<CalledScriptDiff>> generateRootScriptsMap(
			ArrayList<CalledScriptDiff> diffs) {
		LinkedHashMap<String, ArrayList<CalledScriptDiff>> rootScriptsMap = new LinkedHashMap<String, ArrayList<CalledScriptDiff>>();
		// separate diffs based on their root elements
		for (CalledScriptDiff diff : diffs) {
			String rootName = diff.getRootScriptName();
			if (!rootScriptsMap.containsKey(rootName)) {
				ArrayList<CalledScriptDiff> newList = new ArrayList<CalledScriptDiff>();
				newList.add(diff);
				rootScriptsMap.put(rootName, newList);
			} else {
				ArrayList<CalledScriptDiff> diffList = rootScriptsMap.get(rootName);
				diffList.add(diff);
				rootScriptsMap.put(rootName, diffList);
			}
		}
		return rootScriptsMap;
	}
}
