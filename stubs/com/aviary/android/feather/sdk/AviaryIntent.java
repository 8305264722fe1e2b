// Stand-in for the Aviary photo editor SDK (not available here): builds the intent that opens
// the stand-in editor, AviaryEditorActivity.
package com.aviary.android.feather.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.aviary.android.feather.sdk.internal.filters.ToolLoaderFactory;

public class AviaryIntent {
    static final String EXTRA_OUTPUT = "output";
    static final String EXTRA_OUTPUT_FORMAT = "output-format";
    static final String EXTRA_TOOLS_LIST = "tools-list";
    static final String EXTRA_SAVE_ON_NO_CHANGES = "save-on-no-changes";

    public static class Builder {
        private final Intent intent;

        public Builder(Context context) {
            intent = new Intent(context, AviaryEditorActivity.class);
        }

        public Builder setData(Uri uri) {
            intent.setData(uri);
            return this;
        }

        public Builder withToolList(ToolLoaderFactory.Tools[] tools) {
            String[] names = new String[tools.length];
            for (int i = 0; i < tools.length; i++) {
                names[i] = tools[i].name();
            }
            intent.putExtra(EXTRA_TOOLS_LIST, names);
            return this;
        }

        public Builder withOutput(Uri uri) {
            intent.putExtra(EXTRA_OUTPUT, uri);
            return this;
        }

        public Builder withOutputFormat(Bitmap.CompressFormat format) {
            intent.putExtra(EXTRA_OUTPUT_FORMAT, format.name());
            return this;
        }

        public Builder saveWithNoChanges(boolean save) {
            intent.putExtra(EXTRA_SAVE_ON_NO_CHANGES, save);
            return this;
        }

        public Intent build() {
            return intent;
        }
    }
}
