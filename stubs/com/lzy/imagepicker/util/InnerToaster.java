// Stand-in for the lzy ImagePicker library's InnerToaster (not served by Maven): IToaster, where
// the picker's messages go (set with ImagePicker.setIToaster).
package com.lzy.imagepicker.util;

public class InnerToaster {
    public interface IToaster {
        void show(String text);

        void show(int resId);
    }
}
