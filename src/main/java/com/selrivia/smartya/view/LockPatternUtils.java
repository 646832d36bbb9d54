/*
 * Stores and checks a per-user gesture unlock pattern, and a per-user flag saying whether the
 * gesture lock is on. Both live as small files in the app's files directory, in a subfolder named
 * by userPhoneNum. A pattern is a list of Cells on a 3x3 grid, encoded as one byte per cell with
 * the value row*3+column. saveLockPattern writes the SHA-1 of those bytes, and checkPattern hashes
 * a candidate the same way and compares it with the file. The string conversions use the same
 * encoding but never touch the files.
 */
package com.selrivia.smartya.view;

import android.content.Context;
import android.util.Log;

import com.selrivia.smartya.view.LockPatternView.Cell;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Utilities for the lock patten and its settings.
 */
public class LockPatternUtils {
	/**
	 * The number of incorrect attempts before a timeout.
	 */
	public static final int FAILED_ATTEMPTS_BEFORE_TIMEOUT = 5;

	/**
	 * How long the user has to wait after registering too many failed password
	 * attempts.
	 */
	public static final long FAILED_ATTEMPT_TIMEOUT_MS = 30000L;

	/**
	 * The minimum number of dots in the pattern for it to be registered as a
	 * pattern (used to decide if a pattern is small enough to complain about
	 * registering).
	 */
	public static final int MIN_LOCK_PATTERN_SIZE = 4;
	public static final int MIN_PATTERN_REGISTER_FAIL = 4;

	/**
	 * Used only for getFilesDir(). Every method rebuilds its file path from it, so nothing is
	 * cached between calls.
	 */
	private Context context;
	private static final String TAG = "LockPatternUtils";

	/**
	 * Holds the pattern hash. An empty file means no pattern is set.
	 */
	private static final String LOCK_PATTERN_FILE = "gesture.key";

	/**
	 * Holds one flag byte: 0 means the gesture lock is off. Any other value, or an empty file,
	 * means on.
	 */
	private static final String LOCK_ON_OFF_FILE = "getsture_on_lock_file";

	public LockPatternUtils(Context context) {
		this.context = context;
	}

	/**
	 * True only when the file exists and is non-empty, so a file emptied by clearLock counts as no
	 * pattern.
	 */
	public boolean savedPatternExists(String userPhoneNum) {
		File sLockPatternFilename = new File(context.getFilesDir()
				.getAbsolutePath() + File.separator + userPhoneNum,
				LOCK_PATTERN_FILE);
		return sLockPatternFilename.exists() && sLockPatternFilename.length() > 0L;
	}

	/**
	 * Clear the saved lock pattern.
	 */
	public void clearLock(String userPhoneNum) {
		// A null pattern makes saveLockPattern truncate the file to zero length rather than delete
		// it. deleteLockPattern is the call that removes the file.
		saveLockPattern(null, userPhoneNum);
	}

	/**
	 * Convert a string to a 3x3 pattern.
	 */
	public static List<Cell> stringToPattern(String string) {
		List<Cell> result = new ArrayList<Cell>();

		final byte[] bytes = string.getBytes();
		for (int i = 0; i < bytes.length; i++) {
			byte b = bytes[i];
			// This is the inverse of patternToString: byte 5 gives row 5/3=1 and column 5%3=2.
			result.add(Cell.of(b / 3, b % 3));
		}
		return result;
	}

	/**
	 * Convert a 3x3 pattern to a string.
	 */
	public static String patternToString(List<Cell> pattern) {
		if (pattern == null) {
			return "";
		}
		final int patternSize = pattern.size();

		byte[] res = new byte[patternSize];
		for (int i = 0; i < patternSize; i++) {
			Cell cell = pattern.get(i);
			// Gives a row-major index from 0 to 8; the cell at row 2, column 1 becomes 2*3+1=7.
			res[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
		}
		return new String(res);
	}

	/**
	 * Write the hash of the given pattern to the user's pattern file; a null
	 * pattern empties the file.
	 */
	public void saveLockPattern(List<Cell> pattern, String userPhoneNum) {
		// Compute the hash
		final byte[] hash = LockPatternUtils.patternToHash(pattern);

		File sLockPatternFilename = new File(context.getFilesDir()
				.getAbsolutePath() + File.separator + userPhoneNum,
				LOCK_PATTERN_FILE);
		// If the user's subfolder is missing, creation fails and the open below throws
		// FileNotFoundException. That exception is only logged.
		if (!sLockPatternFilename.exists()) {
			try {
				sLockPatternFilename.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			// Write the hash to file
			RandomAccessFile raf;
			// In "rwd" mode each write of file content reaches storage before the call returns.
			raf = new RandomAccessFile(sLockPatternFilename, "rwd");

			// Empty the file when there is no pattern
			if (pattern == null) {
				raf.setLength(0);
			} else {
				// The hash is written from offset 0. A SHA-1 hash is 20 bytes.
				raf.write(hash, 0, hash.length);
			}

			raf.close();
		} catch (FileNotFoundException fnfe) {
			Log.e(TAG,
					"Unable to save lock pattern to "
							+ sLockPatternFilename);
		} catch (IOException ioe) {
			Log.e(TAG,
					"Unable to save lock pattern to "
							+ sLockPatternFilename);
		}
	}

	public void deleteLockPattern(String userPhoneNum) {
		File sLockPatternFilename = new File(context.getFilesDir()
				.getAbsolutePath() + File.separator + userPhoneNum,
				LOCK_PATTERN_FILE);
		if (sLockPatternFilename != null && sLockPatternFilename.exists()) {
			// The delete result only goes to standard output; the caller learns nothing of a
			// failure.
			boolean result = sLockPatternFilename.delete();
			System.out.println(result);
		}
	}

	/*
	 * Generate an SHA-1 hash for the pattern. If SHA-1 is unavailable, the
	 * raw pattern bytes are returned.
	 * @param pattern the gesture pattern.
	 * @return the hash of the pattern in a byte array.
	 */
	private static byte[] patternToHash(List<Cell> pattern) {
		// null is passed through so that saveLockPattern can treat it as a clear.
		if (pattern == null) {
			return null;
		}

		final int patternSize = pattern.size();
		byte[] res = new byte[patternSize];
		for (int i = 0; i < patternSize; i++) {
			Cell cell = pattern.get(i);
			res[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
		}
		try {
			// Uses the same per-cell encoding, then hashes it. Without SHA-1, the raw bytes are
			// stored and compared instead, and both still match because saving and checking call
			// this same method.
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			byte[] hash = md.digest(res);
			return hash;
		} catch (NoSuchAlgorithmException nsa) {
			return res;
		}
	}

	/*
	 * Check to see if a pattern matches the saved pattern.
	 * @param pattern The pattern to check.
	 * @param userPhoneNum The user to check against the pattern.
	 * @return false only if a saved pattern was read and does not match.
	 */
	public boolean checkPattern(List<Cell> pattern, String userPhoneNum) {
		// Stays true if the file cannot be opened or read, because both catch blocks leave it
		// unchanged.
		boolean contentsEqual = true;
		File sLockPatternFilename = new File(context.getFilesDir()
				.getAbsolutePath() + File.separator + userPhoneNum,
				LOCK_PATTERN_FILE);
		// A missing file is created empty, so the read below returns no bytes.
		if (!sLockPatternFilename.exists()) {
			try {
				sLockPatternFilename.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			// Read all the bytes from the file
			RandomAccessFile raf = new RandomAccessFile(sLockPatternFilename,
					"r");
			final byte[] stored = new byte[(int) raf.length()];
			int got = raf.read(stored, 0, stored.length);
			raf.close();
			// For an empty file, stored has length 0 and got is 0. With no stored pattern, every
			// input is accepted.
			if (got <= 0) {
				return true;
			}

			// A null pattern hashes to null, and Arrays.equals with a non-null stored array
			// returns false.
			contentsEqual = Arrays.equals(stored, patternToHash(pattern));

		} catch (FileNotFoundException fnfe) {

		} catch (IOException ioe) {

		}
		return contentsEqual;
	}

	public void setNeedGestureLock(boolean needLock, String userPhoneNum) {

		File lockOnOffFile = new File(context.getFilesDir().getAbsolutePath()
				+ File.separator + userPhoneNum, LOCK_ON_OFF_FILE);
		if (!lockOnOffFile.exists()) {
			try {
				lockOnOffFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			RandomAccessFile raf;
			raf = new RandomAccessFile(lockOnOffFile, "rwd");
			// Truncating first means the file always ends up holding exactly the one flag byte.
			raf.setLength(0);
			if (needLock == false) {
				raf.write(0);
			} else {
				raf.write(1);
			}
			raf.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public boolean getNeedGestureLock(String userPhoneNum) {
		// Defaults to on: an empty or just-created file makes read() return -1, which is not 0.
		boolean result = true;
		File lockOnOffFile = new File(context.getFilesDir().getAbsolutePath()
				+ File.separator + userPhoneNum, LOCK_ON_OFF_FILE);
		if (!lockOnOffFile.exists()) {
			try {
				lockOnOffFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			RandomAccessFile raf;
			raf = new RandomAccessFile(lockOnOffFile, "rwd");
			if (raf.read() == 0) {
				result = false;
			} else {
				result = true;
			}
			raf.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

}
