/*
 * Single-method logging hook; NONE discards messages and is HelpshiftHelper's default.
 */
package com.cydero.help;

public interface Logger {
    Logger NONE = new Logger() {
        @Override
        public void log(String message) {
            // do nothing.
        }
    };

    void log(String logMsg);
}
