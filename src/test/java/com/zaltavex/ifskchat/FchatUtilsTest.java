/*
 * Checks the error codes of two FchatUtils calls: checkRegData with no code stored and with a
 * stored code that fails, and readExpire with its file missing or one byte long.
 */
package com.zaltavex.ifskchat;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FchatUtilsTest
{
    @Test
    public void checkRegDataRefusesMissingAndFailingCodes()
    {
        Context ctx = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(-2, FchatUtils.checkRegData("", ctx));

        ctx.getSharedPreferences("hfp_settings", Context.MODE_PRIVATE).edit()
                .putString("reg_code", "22222-22222 22222-22222-22222").commit();
        assertEquals(-3, FchatUtils.checkRegData("", ctx));
    }

    @Test
    public void readExpireNeedsTwoBytes() throws Exception
    {
        // Run for its onCreate, which sets fWorkDir, the folder where the expire file is written.
        Robolectric.buildActivity(MainActivity.class).setup();
        byte[] raw = new byte[25];
        assertEquals(-1, FchatUtils.readExpire(raw));

        try (FileOutputStream out = new FileOutputStream(
                new File(MainActivity.fWorkDir, "22222222222222222222.expire")))
        {
            out.write(1);
        }
        // A single written byte is less than the two bytes the test name requires, so -2 is
        // expected rather than -1.
        assertEquals(-2, FchatUtils.readExpire(raw));
    }
}
