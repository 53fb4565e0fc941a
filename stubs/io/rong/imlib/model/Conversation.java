// Stand-in for RongCloud IMLib's Conversation: here only its conversation types.
package io.rong.imlib.model;

public class Conversation {

    public enum ConversationType {
        PRIVATE("private"),
        DISCUSSION("discussion"),
        GROUP("group"),
        CUSTOMER_SERVICE("customer_service"),
        APP_PUBLIC_SERVICE("app_public_service"),
        PUBLIC_SERVICE("public_service");

        private final String name;

        ConversationType(String name) {
            this.name = name;
        }

        /** Name used in conversation URIs (rong://<package>/conversation/<name>). */
        public String getName() {
            return name;
        }
    }
}
