// Stand-in for the support library's NotificationCompat: Action and CarExtender, handing on to
// the framework's Notification.CarExtender.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;

import java.util.ArrayList;
import java.util.List;

public class NotificationCompat {

    public static class Action {
        public PendingIntent actionIntent;
        private final List<RemoteInput> remoteInputs = new ArrayList<>();

        public static class Builder {
            private final Action action = new Action();

            public Builder(int icon, CharSequence title, PendingIntent intent) {
                action.actionIntent = intent;
            }

            public Builder addRemoteInput(RemoteInput remoteInput) {
                action.remoteInputs.add(remoteInput);
                return this;
            }

            public Action build() {
                return action;
            }
        }
    }

    public static class CarExtender {
        private final UnreadConversation unreadConversation;

        public CarExtender(Notification notification) {
            Notification.CarExtender.UnreadConversation conversation =
                    new Notification.CarExtender(notification).getUnreadConversation();
            unreadConversation = conversation == null ? null : new UnreadConversation(conversation);
        }

        public UnreadConversation getUnreadConversation() {
            return unreadConversation;
        }

        public static class UnreadConversation {
            private final Notification.CarExtender.UnreadConversation conversation;

            UnreadConversation(Notification.CarExtender.UnreadConversation conversation) {
                this.conversation = conversation;
            }

            public PendingIntent getReplyPendingIntent() {
                return conversation.getReplyPendingIntent();
            }

            public RemoteInput getRemoteInput() {
                android.app.RemoteInput remoteInput = conversation.getRemoteInput();
                return remoteInput == null ? null : new RemoteInput(remoteInput);
            }
        }
    }
}
