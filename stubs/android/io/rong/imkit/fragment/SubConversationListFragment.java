/*
 * Part of the small working replacement for the RongCloud IM kit (not served): the list of conversations of
 * one folded type; here the same list as ConversationListFragment.
 */
package io.rong.imkit.fragment;

public class SubConversationListFragment extends ConversationListFragment {
    public SubConversationListFragment() {
    }
}
