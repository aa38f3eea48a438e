/*
 * Declares the listener through which the recorder reports to its user. It has three callbacks:
 * state events, encoded output buffers and interrupt queries. It also holds three nested groups of
 * int codes: events, errors and info messages.
 */
package com.qihoo.livecloud.livekit.api;

import java.nio.ByteBuffer;

public interface QHVCRecorderCallBack {

  /**
   * Reports a state together with two extra ints and a text message, all in one call.
   */
  void onState(int state, int arg1, int arg2, String msg);

  /**
   * Codes run 0 to 12, then 100 to 102, then 1000, so each group can be told apart by its range.
   */
  interface EVENT_CODE {

    int EVENT_UNKNOWN = 0;              //未知事件
    int EVENT_CONNECTED = 1;            //连接成功
    int EVENT_CONNECT_FAILED = 2;       //连接失败
    int EVENT_DISCONNECTED = 3;         //连接断开
    int EVENT_SN_ARRIVAL = 4;           //SN到达
    int EVENT_PREPARE_FAILED = 5;       //准备失败
    int EVENT_STREAM_CONNECT_FAIL = 6;  //流连接失败
    int EVENT_STREAM_CONNECT = 7;       //流连接成功
    int EVENT_STREAM_FINISH = 8;        //流结束
    int EVENT_WRITELOCAL_FAILED = 9;
    int EVENT_DROP_FRAME = 10;
    int EVENT_NEED_RESCHEDULING = 11;
    int EVENT_NOT_HEALTHY_TRANS = 12;//传输不健康

    int EVENT_USE_HWENCODER = 100;
    int EVENT_AUTOADJUST_BITRATE = 101;
    int EVENT_IO_INTERRUPTED = 102;

    int EVENT_SET_INPUT_FAILED = 1000;
  }

  /**
   * Success is 0 and every failure code is negative, so a caller can test for less than zero.
   */
  interface ERROR_CODE{

    int TERROR_SUCCESS = 0;
    int TERROR_INVALID_HANDLE = -1;
    int TERROR_INVALID_PARAM = -2;
    int TERROR_NOT_SUPPORT = -3;
    int TERROR_NOT_INITIALIZED = -4;
    int TERROR_BAD_MEMORY = -5;
    int TERROR_BAD_THREAD = -6;
    int TERROR_BAD_HANDLE = -7;
    int TERROR_BAD_CALL_SEQUENCE = -8;
    int TERROR_NOT_SET_RESPAWN = -201;
    int TERROR_INPUT_AUDIO = -200;
    int TERROR_DEVICE_NONSURPORT = -202;

    int TERROR_UNKNOWN = -999;

  }

  /**
   * Values start at 999001, far above the event codes and on the other side of zero from the error
   * codes, so no shown code collides.
   */
  interface INFO_CODE{

    int INFO_CAMERA_OPEN_FAILED = 999001;
    int INFO_CAMERA_GET_PRE_SIZE_FAILED = 999002;
    int INFO_CHANNELID_NULL = 999003;
    int INFO_AUTH_RESULT = 999004;

  }


  /**
   * Passes encoded data in src_buffer with its size in encode_size and a timestamp in pts.
   */
  void onEncodedMessage(int type, int encode_size, ByteBuffer src_buffer, int readCallBackIFrame, long pts);


  boolean onNeedInterrupt(int type);
}
