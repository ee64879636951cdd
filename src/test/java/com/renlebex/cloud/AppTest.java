/*
 * Runs App's entry point with no arguments and checks that standard output, captured by the Spring
 * Boot extension, contains the greeting.
 */
package com.renlebex.cloud;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

@ExtendWith(OutputCaptureExtension.class)
class AppTest {
  @Test
  void mainPrintsGreeting(CapturedOutput output) {
    App.main(new String[0]);
    assertThat(output.getOut()).contains("Hello World!");
  }
}
