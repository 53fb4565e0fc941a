// Stand-in for RongCloud IMKit's UIConversation: a row of the conversation list. This stand-in has no conversation
// list screen, so it only appears in RongIM.ConversationListBehaviorListener.
package io.rong.imkit.model;

public class UIConversation {
}
