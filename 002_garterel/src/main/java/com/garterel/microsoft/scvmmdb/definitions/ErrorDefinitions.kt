/*
 * Converts a fatal exception into a failed test result, using the error definition registered for
 * its error type and the exception's message.
 */
package com.garterel.microsoft.scvmmdb.definitions

import com.garterel.exuno.common.DefinitionNotFoundException
import com.garterel.exuno.common.FatalExUnoException
import com.garterel.exuno.definition.ExUnoDefinition
import com.garterel.exuno.definition.errors.ExUnoErrorDefinitions
import com.garterel.exuno.result.ExUnoTestResult

fun FatalExUnoException.toTestResult() : ExUnoTestResult
    = try {
        ExUnoDefinition.getErrorDefinition(this.errorType)
            .toTestResult(false, this.localizedMessage)
    } catch (e: DefinitionNotFoundException) {
        // With no definition for that error type, the undefined error definition reports the
        // lookup failure's message instead.
        ExUnoErrorDefinitions.undefined.toTestResult(false, e.localizedMessage)
    }
