// Stand-in for the Aviary photo editor SDK (not available here): the names of the editor's tools.
package com.aviary.android.feather.sdk.internal.filters;

public class ToolLoaderFactory {
    /**
     * Only four tools are listed. Aviary's enum has many more, such as CROP and TEXT.
     */
    public enum Tools {
        ORIENTATION, COLOR, LIGHTING, EFFECTS
    }
}
