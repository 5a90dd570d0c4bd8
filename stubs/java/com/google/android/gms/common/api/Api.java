/* Stand-in for Google Play services (com.google.android.gms.common.api): an API a client adds. */
package com.google.android.gms.common.api;

public final class Api<O extends Api.ApiOptions> {

    public interface ApiOptions {
        interface NotRequiredOptions extends ApiOptions {
        }

        final class NoOptions implements NotRequiredOptions {
            private NoOptions() {
            }
        }
    }

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
