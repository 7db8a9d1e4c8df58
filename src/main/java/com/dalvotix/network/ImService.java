package com.dalvotix.network;

import com.dalvotix.bean.ImSignatureBean;

import d.b.o;

/**
 * Paths are relative to the IM base URL used in ServiceManager.getImService.
 */
public interface ImService {

    @d.b.e
    @o(a = "login")
    io.reactivex.e<ServerResponse<ImSignatureBean>> login(@d.b.c_2(a = "userId") String userId);

    @d.b.e
    @o(a = "can-send-im")
    io.reactivex.e<ServerResponse<Object>> canSendIm(@d.b.c_2(a = "sender") String sender, @d.b.c_2(a = "receiver") String receiver);

    @d.b.e
    @o(a = "topics")
    io.reactivex.e<ServerResponse<Object>> addTopics(@d.b.c_2(a = "userId") String userId, @d.b.c_2(a = "topics") String... moreTopics);
}
