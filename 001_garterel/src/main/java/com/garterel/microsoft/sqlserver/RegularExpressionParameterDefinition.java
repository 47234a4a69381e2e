package com.garterel.microsoft.sqlserver;

import com.garterel.exuno.definition.ParameterDefinition;
import com.garterel.exuno.logging.ExUnoLogger;
import com.garterel.exuno.result.ExUnoTestResult;
import com.garterel.exuno.result.ITestResult;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * This class defines a regular expression parameter to be used in collections. This parameter inputs a String value and
 * ensures that the value is a valid regular expression.<br>
 */
class RegularExpressionParameterDefinition extends ParameterDefinition
{
    /**
     * Constructs a new RegularExpressionParameterDefinition with the specified name and label.
     * 
     * @param parameterName The name of the parameter.
     * @param parameterLabel The label of the parameter as it will appear in the APM product UI and logs.
     */
    public RegularExpressionParameterDefinition(String parameterName, String parameterLabel)
    {
        super(parameterName, parameterLabel);
    }

    @Override
    protected ITestResult validateComponent(String component)
    {
        // Base checks run first and their failure is returned unchanged, so the regex check only
        // sees values that already passed them.
        ITestResult superTestResult = super.validateComponent(component);
        if (superTestResult.failed())
        {
            return superTestResult;
        }

        try
        {
            // Compiled only to validate the syntax; the Pattern is discarded. A syntax error
            // becomes a failed test result rather than an exception.
            Pattern.compile(component);
        }
        catch (PatternSyntaxException e)
        {
        	String message = getRegexFailingTestMessage();
        	ExUnoLogger.error(message);
        	return new ExUnoTestResult(parameterName, getTestDescription(), false, message)
        			.withReferenceToParameter(parameterName);
        }
        return new ExUnoTestResult(parameterName, getTestDescription(), true, getPassingMessage())
                .withReferenceToParameter(parameterName);
    }
    
    /**
     * Gets the string to return when the test fails.
     * @return the failing test message
     */
    private String getRegexFailingTestMessage() {
		// The regex rule is appended to the base failing message so the user sees both.
		return super.getFailingMessage() + " The specified value must be a valid regular expression.";
	}
}
