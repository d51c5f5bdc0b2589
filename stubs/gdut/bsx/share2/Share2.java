// Stand-in for the Share2 library's Share2 (not served by Maven): shares text through the system
// share sheet (an ACTION_SEND chooser).
package gdut.bsx.share2;

import android.app.Activity;
import android.content.Intent;

/**
 * Sends the builder's text through an ACTION_SEND chooser. Unlike the Share2 library, which checks
 * its params first, this stub shares even when no type or text is set.
 */
public class Share2 {
    private final Activity activity;
    private final String contentType;
    private final String textContent;
    private final String title;

    private Share2(Builder builder) {
        activity = builder.activity;
        contentType = builder.contentType;
        textContent = builder.textContent;
        title = builder.title;
    }

    public void shareBySystem() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType(contentType);
        send.putExtra(Intent.EXTRA_TEXT, textContent);
        activity.startActivity(Intent.createChooser(send, title));
    }

    public static class Builder {
        private final Activity activity;
        private String contentType;
        private String textContent;
        private String title;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setTextContent(String textContent) {
            this.textContent = textContent;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Share2 build() {
            return new Share2(this);
        }
    }
}
