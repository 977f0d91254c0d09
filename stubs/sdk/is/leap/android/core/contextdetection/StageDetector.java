// Stand-in for part of the Leap SDK (is.leap.android, not served): finds the stages of a page; Callback is what it asks of the page manager.
package is.leap.android.core.contextdetection;

import is.leap.android.core.data.model.Stage;

public interface StageDetector {
    interface Callback {
        boolean isStageDismissed(Stage stage);

        boolean isStaticFlow();

        void setCurrentPageUid(String uid);

        void markStaticDismissed(Stage stage);

        void recordDismiss(Stage stage);

        void onReset();

        void removeStage(Stage stage);
    }
}
