package grpc.service;

import io.grpc.CallOptions;
import io.grpc.Channel;
import io.grpc.MethodDescriptor;
import io.grpc.protobuf.ProtoUtils;
import io.grpc.stub.AbstractAsyncStub;
import io.grpc.stub.AbstractStub;
import io.grpc.stub.ClientCalls;
import io.grpc.stub.StreamObserver;

import netservice.NetService.ReportRequest;
import netservice.NetService.ReportResponse;

/**
 * Written for the build (what protoc's gRPC plugin makes of netservice.NetDiagService in
 * src/main/proto/net_service.proto, written by hand as PandoraServiceGrpc is): the net monitor's
 * asynchronous stub, whose report is one unary call.
 */
public final class NetDiagServiceGrpc {

  private NetDiagServiceGrpc() {}

  private static volatile MethodDescriptor<ReportRequest, ReportResponse> reportMethod;

  public static MethodDescriptor<ReportRequest, ReportResponse> getReportMethod() {
    MethodDescriptor<ReportRequest, ReportResponse> method = reportMethod;
    if (method == null) {
      synchronized (NetDiagServiceGrpc.class) {
        method = reportMethod;
        if (method == null) {
          reportMethod = method = MethodDescriptor.<ReportRequest, ReportResponse>newBuilder()
              .setType(MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(MethodDescriptor.generateFullMethodName("netservice.NetDiagService", "Report"))
              .setRequestMarshaller(ProtoUtils.marshaller(ReportRequest.getDefaultInstance()))
              .setResponseMarshaller(ProtoUtils.marshaller(ReportResponse.getDefaultInstance()))
              .build();
        }
      }
    }
    return method;
  }

  public static NetDiagServiceStub newStub(Channel channel) {
    return NetDiagServiceStub.newStub(new AbstractStub.StubFactory<NetDiagServiceStub>() {
      @Override
      public NetDiagServiceStub newStub(Channel channel, CallOptions callOptions) {
        return new NetDiagServiceStub(channel, callOptions);
      }
    }, channel);
  }

  public static final class NetDiagServiceStub extends AbstractAsyncStub<NetDiagServiceStub> {
    private NetDiagServiceStub(Channel channel, CallOptions callOptions) {
      super(channel, callOptions);
    }

    @Override
    protected NetDiagServiceStub build(Channel channel, CallOptions callOptions) {
      return new NetDiagServiceStub(channel, callOptions);
    }

    public void report(ReportRequest request, StreamObserver<ReportResponse> responseObserver) {
      ClientCalls.asyncUnaryCall(getChannel().newCall(getReportMethod(), getCallOptions()), request, responseObserver);
    }
  }
}
