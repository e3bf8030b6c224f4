// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), which the registry does not
// serve under this package: it checks and prints the share request it is handed; there is no
// WeChat app here to receive it.
package com.tencent.mm.sdk.openapi;

public interface IMediaObject {
}
