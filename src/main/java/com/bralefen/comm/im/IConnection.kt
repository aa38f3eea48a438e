package com.bralefen.comm.im

/** A long-lived connection to the message server, as the diagnostics name it. */
interface IConnection
