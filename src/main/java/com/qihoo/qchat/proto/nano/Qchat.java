package com.qihoo.qchat.proto.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Messages of the chat SDK's long-link protocol in the protobuf nano form: a packet carries a
 * request (get the messages newer than the given ids) or a response (messages pushed by the
 * server, by kind of chat, with the newest ids).
 */
public interface Qchat {

    /** Newest message id of each kind of chat the device has (private, system, group). */
    final class MsgIds extends MessageNano {

        public long private_ = 0;
        public long system = 0;
        public long group = 0;

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (private_ != 0) output.writeInt64(1, private_);
            if (system != 0) output.writeInt64(2, system);
            if (group != 0) output.writeInt64(3, group);
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (private_ != 0) size += CodedOutputByteBufferNano.computeInt64Size(1, private_);
            if (system != 0) size += CodedOutputByteBufferNano.computeInt64Size(2, system);
            if (group != 0) size += CodedOutputByteBufferNano.computeInt64Size(3, group);
            return size;
        }

        @Override
        public MsgIds mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8: {
                        private_ = input.readInt64();
                        break;
                    }
                    case 16: {
                        system = input.readInt64();
                        break;
                    }
                    case 24: {
                        group = input.readInt64();
                        break;
                    }
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) return this;
                        break;
                }
            }
        }

        public static MsgIds parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new MsgIds(), data);
        }

        @Override
        public String toString() {
            return "MsgIds{" + "private_=" + private_ + ", system=" + system + ", group=" + group + "}";
        }
    }

    /** One message as the server sends it. */
    final class Msg extends MessageNano {

        public int msgType = 0;
        public long sendTime = 0;
        public String traceId = "";
        public String senderId = "";
        public String receiverId = "";
        public long groupId = 0;
        public long groupMsgId = 0;
        public long msgId = 0;
        public String content = "";
        public byte[] contentBin = WireFormatNano.EMPTY_BYTES;

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (msgType != 0) output.writeInt32(1, msgType);
            if (sendTime != 0) output.writeInt64(2, sendTime);
            if (traceId != null && !traceId.isEmpty()) output.writeString(3, traceId);
            if (senderId != null && !senderId.isEmpty()) output.writeString(4, senderId);
            if (receiverId != null && !receiverId.isEmpty()) output.writeString(5, receiverId);
            if (groupId != 0) output.writeInt64(6, groupId);
            if (groupMsgId != 0) output.writeInt64(7, groupMsgId);
            if (msgId != 0) output.writeInt64(8, msgId);
            if (content != null && !content.isEmpty()) output.writeString(9, content);
            if (contentBin != null && contentBin.length > 0) output.writeBytes(10, contentBin);
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (msgType != 0) size += CodedOutputByteBufferNano.computeInt32Size(1, msgType);
            if (sendTime != 0) size += CodedOutputByteBufferNano.computeInt64Size(2, sendTime);
            if (traceId != null && !traceId.isEmpty()) size += CodedOutputByteBufferNano.computeStringSize(3, traceId);
            if (senderId != null && !senderId.isEmpty()) size += CodedOutputByteBufferNano.computeStringSize(4, senderId);
            if (receiverId != null && !receiverId.isEmpty()) size += CodedOutputByteBufferNano.computeStringSize(5, receiverId);
            if (groupId != 0) size += CodedOutputByteBufferNano.computeInt64Size(6, groupId);
            if (groupMsgId != 0) size += CodedOutputByteBufferNano.computeInt64Size(7, groupMsgId);
            if (msgId != 0) size += CodedOutputByteBufferNano.computeInt64Size(8, msgId);
            if (content != null && !content.isEmpty()) size += CodedOutputByteBufferNano.computeStringSize(9, content);
            if (contentBin != null && contentBin.length > 0) size += CodedOutputByteBufferNano.computeBytesSize(10, contentBin);
            return size;
        }

        @Override
        public Msg mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8: {
                        msgType = input.readInt32();
                        break;
                    }
                    case 16: {
                        sendTime = input.readInt64();
                        break;
                    }
                    case 26: {
                        traceId = input.readString();
                        break;
                    }
                    case 34: {
                        senderId = input.readString();
                        break;
                    }
                    case 42: {
                        receiverId = input.readString();
                        break;
                    }
                    case 48: {
                        groupId = input.readInt64();
                        break;
                    }
                    case 56: {
                        groupMsgId = input.readInt64();
                        break;
                    }
                    case 64: {
                        msgId = input.readInt64();
                        break;
                    }
                    case 74: {
                        content = input.readString();
                        break;
                    }
                    case 82: {
                        contentBin = input.readBytes();
                        break;
                    }
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) return this;
                        break;
                }
            }
        }

        public static Msg parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Msg(), data);
        }

        @Override
        public String toString() {
            return "Msg{" + "msgType=" + msgType + ", sendTime=" + sendTime + ", traceId=" + traceId + ", senderId=" + senderId + ", receiverId=" + receiverId + ", groupId=" + groupId + ", groupMsgId=" + groupMsgId + ", msgId=" + msgId + ", content=" + content + ", contentBin=" + (contentBin == null ? 0 : contentBin.length) + "}";
        }
    }

    /** Asks for the messages newer than the given ids. */
    final class GetMsgReq extends MessageNano {

        public MsgIds msgIds = null;

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (msgIds != null) output.writeMessage(1, msgIds);
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (msgIds != null) size += CodedOutputByteBufferNano.computeMessageSize(1, msgIds);
            return size;
        }

        @Override
        public GetMsgReq mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10: {
                        if (msgIds == null) msgIds = new MsgIds();
                        input.readMessage(msgIds);
                        break;
                    }
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) return this;
                        break;
                }
            }
        }

        public static GetMsgReq parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new GetMsgReq(), data);
        }

        @Override
        public String toString() {
            return "GetMsgReq{" + "msgIds=" + msgIds + "}";
        }
    }

    /** Messages the server pushes, by kind of chat, with the newest ids after them. */
    final class PushMsg extends MessageNano {

        public Msg[] privateMsg = new Msg[0];
        public Msg[] groupMsg = new Msg[0];
        public Msg[] systemMsg = new Msg[0];
        public MsgIds lastMsgIds = null;

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (privateMsg != null) for (Msg e : privateMsg) if (e != null) output.writeMessage(1, e);
            if (groupMsg != null) for (Msg e : groupMsg) if (e != null) output.writeMessage(2, e);
            if (systemMsg != null) for (Msg e : systemMsg) if (e != null) output.writeMessage(3, e);
            if (lastMsgIds != null) output.writeMessage(4, lastMsgIds);
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (privateMsg != null) for (Msg e : privateMsg) if (e != null) size += CodedOutputByteBufferNano.computeMessageSize(1, e);
            if (groupMsg != null) for (Msg e : groupMsg) if (e != null) size += CodedOutputByteBufferNano.computeMessageSize(2, e);
            if (systemMsg != null) for (Msg e : systemMsg) if (e != null) size += CodedOutputByteBufferNano.computeMessageSize(3, e);
            if (lastMsgIds != null) size += CodedOutputByteBufferNano.computeMessageSize(4, lastMsgIds);
            return size;
        }

        @Override
        public PushMsg mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10: {
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                        int i = privateMsg == null ? 0 : privateMsg.length;
                        Msg[] newArray = new Msg[i + arrayLength];
                        if (i != 0) System.arraycopy(privateMsg, 0, newArray, 0, i);
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Msg();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new Msg();
                        input.readMessage(newArray[i]);
                        privateMsg = newArray;
                        break;
                    }
                    case 18: {
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
                        int i = groupMsg == null ? 0 : groupMsg.length;
                        Msg[] newArray = new Msg[i + arrayLength];
                        if (i != 0) System.arraycopy(groupMsg, 0, newArray, 0, i);
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Msg();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new Msg();
                        input.readMessage(newArray[i]);
                        groupMsg = newArray;
                        break;
                    }
                    case 26: {
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
                        int i = systemMsg == null ? 0 : systemMsg.length;
                        Msg[] newArray = new Msg[i + arrayLength];
                        if (i != 0) System.arraycopy(systemMsg, 0, newArray, 0, i);
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Msg();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new Msg();
                        input.readMessage(newArray[i]);
                        systemMsg = newArray;
                        break;
                    }
                    case 34: {
                        if (lastMsgIds == null) lastMsgIds = new MsgIds();
                        input.readMessage(lastMsgIds);
                        break;
                    }
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) return this;
                        break;
                }
            }
        }

        public static PushMsg parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new PushMsg(), data);
        }

        @Override
        public String toString() {
            return "PushMsg{" + "privateMsg=" + java.util.Arrays.toString(privateMsg) + ", groupMsg=" + java.util.Arrays.toString(groupMsg) + ", systemMsg=" + java.util.Arrays.toString(systemMsg) + ", lastMsgIds=" + lastMsgIds + "}";
        }
    }

    /** A request of the device. */
    final class Request extends MessageNano {

        public GetMsgReq getMsgReq = null;

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (getMsgReq != null) output.writeMessage(1, getMsgReq);
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (getMsgReq != null) size += CodedOutputByteBufferNano.computeMessageSize(1, getMsgReq);
            return size;
        }

        @Override
        public Request mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10: {
                        if (getMsgReq == null) getMsgReq = new GetMsgReq();
                        input.readMessage(getMsgReq);
                        break;
                    }
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) return this;
                        break;
                }
            }
        }

        public static Request parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Request(), data);
        }

        @Override
        public String toString() {
            return "Request{" + "getMsgReq=" + getMsgReq + "}";
        }
    }

    /** An answer or push of the server. */
    final class Response extends MessageNano {

        public PushMsg pushMsg = null;

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (pushMsg != null) output.writeMessage(1, pushMsg);
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (pushMsg != null) size += CodedOutputByteBufferNano.computeMessageSize(1, pushMsg);
            return size;
        }

        @Override
        public Response mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10: {
                        if (pushMsg == null) pushMsg = new PushMsg();
                        input.readMessage(pushMsg);
                        break;
                    }
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) return this;
                        break;
                }
            }
        }

        public static Response parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Response(), data);
        }

        @Override
        public String toString() {
            return "Response{" + "pushMsg=" + pushMsg + "}";
        }
    }

    /** What travels over the long link: its type and a request or a response. */
    final class Packet extends MessageNano {

        public int msgType = 0;
        public Request req = null;
        public Response resp = null;

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (msgType != 0) output.writeInt32(1, msgType);
            if (req != null) output.writeMessage(2, req);
            if (resp != null) output.writeMessage(3, resp);
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (msgType != 0) size += CodedOutputByteBufferNano.computeInt32Size(1, msgType);
            if (req != null) size += CodedOutputByteBufferNano.computeMessageSize(2, req);
            if (resp != null) size += CodedOutputByteBufferNano.computeMessageSize(3, resp);
            return size;
        }

        @Override
        public Packet mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8: {
                        msgType = input.readInt32();
                        break;
                    }
                    case 18: {
                        if (req == null) req = new Request();
                        input.readMessage(req);
                        break;
                    }
                    case 26: {
                        if (resp == null) resp = new Response();
                        input.readMessage(resp);
                        break;
                    }
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) return this;
                        break;
                }
            }
        }

        public static Packet parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Packet(), data);
        }

        @Override
        public String toString() {
            return "Packet{" + "msgType=" + msgType + ", req=" + req + ", resp=" + resp + "}";
        }
    }

}
