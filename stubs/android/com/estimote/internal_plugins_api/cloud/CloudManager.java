// Stand-in for the Estimote SDK's cloud plug-in API, which no registry here serves.
package com.estimote.internal_plugins_api.cloud;

public interface CloudManager {
}
