/*
 * Stand-in for the missing parts of Rong IM 2.x (io.rong, not served by any registry; the in-tree
 * parts are io.rong.imkit.contextholder and ListViewScrollListener): chat. The chat service is not
 * reachable from this host, so the chat screens only say that it is not available.
 */
package io.rong.imkit.fragment;

public class ConversationFragment extends UriFragment {
}
