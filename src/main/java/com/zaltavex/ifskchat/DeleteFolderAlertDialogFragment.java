/*
 * Shows a yes/no confirmation dialog whose texts come from the fragment arguments. Either button
 * hands the directory and three strings given to SetItems back to the host activity through
 * OnKeyListener: key 1 for yes and 0 for no.
 */
package com.zaltavex.ifskchat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import java.io.File;

public class DeleteFolderAlertDialogFragment extends DialogFragment
{
    private File dirToDelete = null;
    private String tag1 = null;
    private String tag2 = null;
    private String tag3 = null;

    /**
     * Stores values that are passed back unchanged on either button. Call it before the dialog is
     * shown, or the callback receives nulls.
     */
    public void SetItems(File dir, String t1, String t2, String t3)
    {
        dirToDelete = dir;
        tag1 = t1;
        tag2 = t2;
        tag3 = t3;
    }

    public interface OnKeyListener
    {
        void OnDfDialogKeyPressed(int key, File dir, String t1, String t2, String t3);
    }

    OnKeyListener kListener;

    /**
     * The host activity must implement OnKeyListener. Otherwise attaching fails with a
     * ClassCastException naming the activity.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            kListener = (OnKeyListener) activity;
        }
        catch (final ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement OnKeyListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // getArguments() is used directly, so an arguments bundle must be set before the dialog is
        // shown. Missing keys fall back to "???", "Yes" and "No".
        String msgText = getArguments().getString("message_text", "???");
        String yesBtnText = getArguments().getString("yes_text", "Yes");
        String noBtnText = getArguments().getString("no_text", "No");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder
                .setMessage(msgText)
                .setPositiveButton(yesBtnText, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        kListener.OnDfDialogKeyPressed(1, dirToDelete, tag1, tag2, tag3);
                    }
                })
                .setNegativeButton(noBtnText, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        kListener.OnDfDialogKeyPressed(0, dirToDelete, tag1, tag2, tag3);
                    }
                });
        return builder.create();
    }
}
