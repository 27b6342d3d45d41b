/*
 * Contract for game list fragments: show list, refresh a page, report staleness.
 */
package eu.dordevik.jgame;

public interface FragmentGame
{
	public static final String ARG_SECTION_NUMBER = "section_number";

	public void showList();

	public void refreshList(int page);

	public boolean isOutdated();
}
