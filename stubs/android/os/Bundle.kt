// Stand-in for Android's android.os.Bundle (the saved-state bag onCreate receives; the host passes null).
package android.os

class Bundle
