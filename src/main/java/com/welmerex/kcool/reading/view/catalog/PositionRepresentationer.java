/*
 * Abstract source of the prefix and suffix strings placed around a position number, supplied per
 * Context by subclasses. StringContent is a mutable pair holding both strings, and either one can
 * be replaced after creation through its setters.
 */
package com.welmerex.kcool.reading.view.catalog;

import android.content.Context;

public abstract class PositionRepresentationer {
    public class StringContent {
        private String mPrefix;
        private String mSuffix;

        public StringContent(String prefix, String suffix) {
            mPrefix = prefix;
            mSuffix = suffix;
        }
        public String getPrefixContent() {
            return mPrefix;
        }
        public String getSuffixContent() {
            return mSuffix;
        }
        
        public void setPrefixContent(String prefixContent) {
            this.mPrefix = prefixContent;
        }
        
        public void setSuffixContent(String suffixContent) {
            this.mSuffix = suffixContent;
        }
        
    }
    public abstract StringContent getRepresentation(Context ctx);
}
