/*
 * Receives log lines; NONE is a shared implementation that discards them.
 */
package com.cydero.attribution;

public interface Logger
{
    Logger NONE = new Logger()
    {
        @Override
        public void log(String msg)
        {
            // Do nothing
        }
    };

    void log(String msg);
}
