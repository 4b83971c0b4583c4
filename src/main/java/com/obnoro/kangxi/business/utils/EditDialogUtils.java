/*
 * Opens a DialogEdit prefilled with the given title and value. When the user confirms, the entered
 * text is written into targetView, with a unit suffix that depends on the dialog type, and the
 * dialog is dismissed. targetView must be a TextView, or the cast throws when the user confirms.
 */
package com.obnoro.kangxi.business.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.obnoro.kangxi.business.ui.basic.dialog.DialogEdit;
import com.obnoro.kangxi.business.ui.basic.dialog.DialogEditBase;

/**
 * 文本修改弹出框
 */
public class EditDialogUtils {

    public static void showEditDialog(final Context ctx, String title, String value, final View targetView,
                                      final DialogEditBase.Type type) {

        final DialogEdit dialog = new DialogEdit(ctx, title, value, type);
        dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // The suffix follows the type: entering "65" in a WEIGHT dialog shows "65kg", in a
                // HEIGHT dialog "65cm", and in any other type plain "65".
                switch (type) {
                    case WEIGHT:
                        ((TextView) targetView).setText(dialog.getEditContent() + "kg");
                        break;

                    case HEIGHT:
                        ((TextView) targetView).setText(dialog.getEditContent() + "cm");
                        break;
                    default:
                        ((TextView) targetView).setText(dialog.getEditContent());
                        break;
                }

                // The dialog is closed only here, so it stays open until the success listener has
                // updated the view.
                dialogInterface.dismiss();
            }
        });

        dialog.show();
    }
}
