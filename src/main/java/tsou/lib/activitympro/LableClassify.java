/*
 * Holds the parsed label reply as a list of groups, each a title with its labels. The group list
 * starts empty, but a group's children field has no default and stays null until it is set.
 */
package tsou.lib.activitympro;

import java.util.ArrayList;
import java.util.List;

/** The label reply: {"data":[{"text":..., "children":[{"id":..., "text":...}]}]}. */
public class LableClassify {
	private List<Group> data = new ArrayList<Group>();

	public List<Group> getData() {
		return data;
	}

	/** One label group: its title and its labels. */
	public static class Group {
		private String text;
		private List<Child> children;

		public String getText() {
			return text;
		}

		public List<Child> getChildren() {
			return children;
		}
	}
}
