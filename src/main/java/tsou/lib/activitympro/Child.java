/*
 * One label's id and shown text, read-only, with no setters.
 */
package tsou.lib.activitympro;

/** One label of a label group. */
public class Child {
	private int id;
	private String text;

	public int getId() {
		return id;
	}

	public String getText() {
		return text;
	}
}
