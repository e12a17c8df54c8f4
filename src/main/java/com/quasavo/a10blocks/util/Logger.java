package com.quasavo.a10blocks.util;

import android.util.Log;

/**
 * ログ出力用
 */
public class Logger {
    /** ログ用のTAG. */
    static final String TAG = "TetrisAI";

    /** 呼び出し元クラスの配列の位置. 変えていいものではない. */
    static final int CALLER_CLASS_INDEX = 4;

    /** コンストラクタを private にして インスタンス化を禁止する. */
    private Logger() {}

    /**
     * Error出力.
     * @param inStr 描画する文字列
     */
    public static void e(String inStr) {
        // Every level uses the same tag, so filtering by it shows all levels.
        Log.e(TAG, callerLocation() + ":" + inStr);
    }

    /**
     * Warning出力.
     * @param inStr 描画する文字列
     */
    public static void w(String inStr) {
        Log.w(TAG, callerLocation() + ":" + inStr);
    }

    /**
     * debug出力.
     * @param inStr 描画する文字列
     */
    public static void d(String inStr) {
        Log.d(TAG, callerLocation() + ":" + inStr);
    }

    /**
     * Info出力.
     * @param inStr 描画する文字列
     */
    public static void i(String inStr) {
        Log.i(TAG, callerLocation() + ":" + inStr);
    }

    /**
     * Verbose出力.
     * @param inStr 描画する文字列
     */
    public static void v(String inStr) {
        Log.v(TAG, callerLocation() + ":" + inStr);
    }

    /**
     * 呼び出し元のクラス、メソッド、行番号を表す文字列を返します.
     * @return 呼び出し元のクラス、メソッド、行番号を表す文字列を返します.
     */
    private static String callerLocation() {
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        // Index 4 holds only while each public method calls callerLocation() directly. Wrapping
        // the call in one more helper shifts it off the real caller.
        String className = elements[CALLER_CLASS_INDEX].getClassName();
        String methodName = elements[CALLER_CLASS_INDEX].getMethodName();
        int lineNumber = elements[CALLER_CLASS_INDEX].getLineNumber();
        return className + "/" + methodName + "(" + lineNumber + ")";
    }
}
