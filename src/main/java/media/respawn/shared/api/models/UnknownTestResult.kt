/*
 * TestResult holding only its kind string, without a Serializable annotation.
 */
package media.respawn.shared.api.models

data class UnknownTestResult(val kind: String) : TestResult
