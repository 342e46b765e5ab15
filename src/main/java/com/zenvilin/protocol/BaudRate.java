package com.zenvilin.protocol;

/**
 * Line speeds the EKLZ can be switched to.
 */
public enum BaudRate {
    B9600,
    B19200,
    B38400,
    B57600,
    B115200
}
