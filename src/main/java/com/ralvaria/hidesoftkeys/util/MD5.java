package com.ralvaria.hidesoftkeys.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.ralvaria.slf.SLF;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Reads stored .md5 digests and computes MD5 of files as 32-character hex strings.
 */
public class MD5 {
    /**
     * Check the MD5 of an updateFile.
     *
     * @return true if the stored .md5 file of the updateFile matches the .md5 file from assets
     */
    public static boolean checkMD5(Context ctx, String updateFile) {
        boolean md5Match = false;

        // A null name returns false without touching assets or files.
        if (updateFile == null) {
            SLF.e("MD5 string empty or updateFile null");
        } else {
            String assetDigest = readAssetMD5(ctx, updateFile);
            SLF.v("Asset digest " + updateFile + ": " + assetDigest);
            String fileDigest = readFileMD5(ctx, updateFile);
            SLF.v("File digest " + updateFile + ": " + fileDigest);


            // A null on either side counts as a mismatch. The comparison is case-sensitive, so
            // both .md5 files must use the same hex case.
            if (assetDigest != null && fileDigest != null && assetDigest.equals(fileDigest)) {
                md5Match = true;
            }
        }
        return md5Match;
    }

    /**
     * Given an updateFile name, load that updateFile's .md5 from assets and return the first 32 characters as a string
     *
     * @return 32 character string representation of MD5 hash
     */
    public static String readAssetMD5(Context ctx, String updateFile) {
        String md5 = null;
        try {
            AssetManager am = ctx.getAssets();
            try (BufferedReader br = new BufferedReader(new InputStreamReader(am.open(updateFile + ".md5")))) {
                // A line shorter than 32 characters throws and an empty file gives a null line;
                // both are caught and yield null. Text after the 32nd character is ignored.
                md5 = br.readLine().substring(0, 32);
            }
        } catch (Exception e) {
            SLF.e("Error reading md5 for: " + updateFile, e);
        }
        return md5;
    }

    /**
     * Given an updateFile name, load that updateFile's .md5 from file and return the first 32 characters as a string
     *
     * @return 32 character string representation of MD5 hash
     */
    public static String readFileMD5(Context ctx, String updateFile) {
        String md5 = null;
        try {
            // Looks in the app's private files directory; a missing file returns null without
            // logging.
            File file = ctx.getFileStreamPath(updateFile + ".md5");
            if (!file.exists()) {
                return null;
            }
            try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {
                md5 = br.readLine().substring(0, 32);
            }
        } catch (Exception e) {
            SLF.e("Error reading md5 for: " + updateFile, e);
        }
        return md5;
    }

    /**
     * Run the canonical MD5 hash algorithm on the given file and return its digest.
     *
     * @return 32 character string representation of MD5 hash
     */
    public static String calculateMD5(File updateFile) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            SLF.e("Exception while getting digest", e);
            return null;
        }

        InputStream is;
        try {
            is = new FileInputStream(updateFile);
        } catch (FileNotFoundException e) {
            SLF.e("Exception while getting FileInputStream", e);
            return null;
        }

        byte[] buffer = new byte[8192];
        int read;
        try {
            // read returns -1 at end of stream, which ends the loop.
            while ((read = is.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            byte[] md5sum = digest.digest();
            // Signum 1 keeps the digest non-negative. toString drops leading zeros, so the result
            // is left-padded to 32: a digest starting 0x0a gives 31 chars "a..." and becomes
            // "0a...".
            BigInteger bigInt = new BigInteger(1, md5sum);
            String output = bigInt.toString(16);
            output = String.format("%32s", output).replace(' ', '0');
            return output;
        } catch (IOException e) {
            // Read failures are rethrown unchecked, whereas failures to open return null.
            throw new RuntimeException("Unable to process file for MD5", e);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                SLF.e("Exception on closing MD5 input stream", e);
            }
        }
    }

}
