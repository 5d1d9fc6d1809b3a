// Stand-in for firebase-jobdispatcher's JobParameters: what a running job is told about itself.
package com.firebase.jobdispatcher;

import android.os.Bundle;

public interface JobParameters {

    Bundle getExtras();
}
