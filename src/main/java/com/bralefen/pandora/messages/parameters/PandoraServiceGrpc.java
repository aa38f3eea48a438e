/*
 * Gives client code access to one bidirectional streaming call, PushStream on
 * service.PandoraService. A descriptor is built once and cached; it tells gRPC the call's full
 * name and how to marshal PushRequest and PushResponse protobuf messages. newStub wraps a Channel
 * in an async stub. Each pushStream call on that stub opens a fresh call on the channel, using
 * that descriptor and the stub's call options.
 */
package com.bralefen.pandora.messages.parameters;

import io.grpc.CallOptions;
import io.grpc.Channel;
import io.grpc.MethodDescriptor;
import io.grpc.protobuf.ProtoUtils;
import io.grpc.stub.AbstractAsyncStub;
import io.grpc.stub.AbstractStub;
import io.grpc.stub.ClientCalls;
import io.grpc.stub.StreamObserver;
import io.grpc.stub.annotations.RpcMethod;

public final class PandoraServiceGrpc {

  private PandoraServiceGrpc() {}

  /**
   * Volatile so that a descriptor published under the class lock is seen fully built by threads
   * that read this field without taking the lock.
   */
  private static volatile MethodDescriptor<Service.PushRequest,
      Service.PushResponse> getPushStreamMethod;

  @RpcMethod(
      fullMethodName = "service.PandoraService/PushStream",
      requestType = Service.PushRequest.class,
      responseType = Service.PushResponse.class,
      methodType = MethodDescriptor.MethodType.BIDI_STREAMING)
  public static MethodDescriptor<Service.PushRequest,
      Service.PushResponse> getPushStreamMethod() {
    MethodDescriptor<Service.PushRequest, Service.PushResponse> getPushStreamMethod;
    // Double-checked locking: the unlocked read keeps later calls lock-free, and the second check
    // inside the lock stops two racing first callers from each building and publishing a
    // descriptor.
    if ((getPushStreamMethod = PandoraServiceGrpc.getPushStreamMethod) == null) {
      synchronized (PandoraServiceGrpc.class) {
        if ((getPushStreamMethod = PandoraServiceGrpc.getPushStreamMethod) == null) {
          PandoraServiceGrpc.getPushStreamMethod = getPushStreamMethod =
              MethodDescriptor.<Service.PushRequest, Service.PushResponse>newBuilder()
              .setType(MethodDescriptor.MethodType.BIDI_STREAMING)
              .setFullMethodName(MethodDescriptor.generateFullMethodName(
                  "service.PandoraService", "PushStream"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(ProtoUtils.marshaller(
                  Service.PushRequest.getDefaultInstance()))
              .setResponseMarshaller(ProtoUtils.marshaller(
                  Service.PushResponse.getDefaultInstance()))
              .setSchemaDescriptor(new PandoraServiceMethodDescriptorSupplier("PushStream"))
              .build();
        }
      }
    }
    return getPushStreamMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static PandoraServiceStub newStub(Channel channel) {
    // The factory lets AbstractStub create the first stub with default call options; copies with
    // changed options are made through build below.
    AbstractStub.StubFactory<PandoraServiceStub> factory =
      new AbstractStub.StubFactory<PandoraServiceStub>() {
        @Override
        public PandoraServiceStub newStub(Channel channel, CallOptions callOptions) {
          return new PandoraServiceStub(channel, callOptions);
        }
      };
    return PandoraServiceStub.newStub(factory, channel);
  }

  /**
   * A stub to allow clients to do asynchronous rpc calls to service PandoraService
   */
  public static final class PandoraServiceStub extends AbstractAsyncStub<PandoraServiceStub> {
    private PandoraServiceStub(
        Channel channel, CallOptions callOptions) {
      super(channel, callOptions);
    }

    @Override
    protected PandoraServiceStub build(
        Channel channel, CallOptions callOptions) {
      return new PandoraServiceStub(channel, callOptions);
    }

    /**
     * <pre>
     * Push Stream
     * </pre>
     */
    public StreamObserver<Service.PushRequest> pushStream(
        StreamObserver<Service.PushResponse> responseObserver) {
      // The caller writes requests to the returned observer, while responses, errors and
      // completion arrive on responseObserver; every invocation opens a separate, independent
      // stream.
      return ClientCalls.asyncBidiStreamingCall(
          getChannel().newCall(getPushStreamMethod(), getCallOptions()), responseObserver);
    }
  }

  /**
   * Supplied as the descriptor's schema object; it holds only the method name.
   */
  private static final class PandoraServiceMethodDescriptorSupplier
      extends PandoraServiceBaseDescriptorSupplier {
    private final String methodName;

    PandoraServiceMethodDescriptorSupplier(String methodName) {
      this.methodName = methodName;
    }
  }

  private static abstract class PandoraServiceBaseDescriptorSupplier {
    PandoraServiceBaseDescriptorSupplier() {}
  }
}
