/*
 * Thrown where a switch meets a case it does not handle.
 */
package unnamed;

import kotlin.NoWhenBranchMatchedException;

public final class UnexpectedCaseException extends NoWhenBranchMatchedException {
}
