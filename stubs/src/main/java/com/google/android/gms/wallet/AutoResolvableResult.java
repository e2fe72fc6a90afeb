// Stand-in for Google Pay's result type (play-services-wallet, which no registry serves): a result
// that AutoResolveHelper hands back to the activity inside the result intent.
package com.google.android.gms.wallet;

import android.content.Intent;

public interface AutoResolvableResult {
    void putIntoIntent(Intent intent);
}
